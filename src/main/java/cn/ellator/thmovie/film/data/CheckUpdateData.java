/*
 * Gson target for the upgrade-check reply: the head carries the response status and the body
 * carries the new version code, name, download address, a force flag and a description.
 * CheckUpdateService builds it, and CheckUpdateTask hands it to the listener.
 */
package cn.ellator.thmovie.film.data;

import cn.ellator.thmovie.film.bean.user.data.ResponseHeadData;

/**检查软件升级返回的数据类*/
public class CheckUpdateData {

	private ResponseHeadData head;
	private UpdateData body;

	public ResponseHeadData getHeadInfo() {
		return head;
	}

	public UpdateData getBody() {
		return body;
	}

	/**
	 * Non-static inner class, so Gson creates it without an outer instance; only its fields are
	 * used.
	 */
	public class UpdateData {

		private int newVerCode;//新版本号
		private String verName;//新版本名
		private String sofewareUrl;//下载地址
		/**
		 * Read from the "forceUpdate" key; false when the key is missing, since a boolean field
		 * defaults to false.
		 */
		private boolean forceUpdate;
		/**
		 * Read from the "desc" key; null when absent.
		 */
		private String desc;
		
		public int getNewVerCode() {
			return newVerCode;
		}
		public void setNewVerCode(int newVerCode) {
			this.newVerCode = newVerCode;
		}
		public String getVerName() {
			return verName;
		}
		public void setVerName(String verName) {
			this.verName = verName;
		}
		public String getSofewareUrl() {
			return sofewareUrl;
		}
		public void setSofewareUrl(String sofewareUrl) {
			this.sofewareUrl = sofewareUrl;
		}
		public boolean isForceUpdate() {
			return forceUpdate;
		}
		public void setForceUpdate(boolean forceUpdate) {
			this.forceUpdate = forceUpdate;
		}
		public String getDesc() {
			return desc;
		}
		public void setDesc(String desc) {
			this.desc = desc;
		}

	}
}
