/*
 * Serializable record of one region: its code, name, parent code, level, ticket-sale flag,
 * timestamps and pinyin. Equality and hashCode both use the same five fields (level, name, code,
 * parent code, pinyin), so they stay consistent. isSellTicket, createTime and modifyTime play no
 * part in either, so two areas that differ only in those are equal.
 */
package cn.ellator.thmovie.film.bean;

import java.io.Serializable;

public class Area implements Serializable {
    private static final long serialVersionUID = 8899142886624575402L;
    /**
     * 地域编号
     */
    private String areaNo = null;
    /**
     * 地域名称
     */
    private String areaName = null;
    /**
     * 上级地域编号
     */
    private String pAreaNo = null;
    /**
     * 地域级别
     */
    private int areaLevel = 1;
    /**
     * Defaults to true; only the six-argument constructor and setIsSellTicket can set it false.
     */
    private boolean isSellTicket = true;
    /**
     * No constructor or setter in this class assigns createTime or modifyTime; they are only read
     * by their getters and toString.
     */
    private String createTime = null;
    private String modifyTime = null;
    private String pingYing = null;

    public Area() {

    }

    /**
     * Leaves pingYing null and forces isSellTicket to true.
     */
    public Area(String areaNo, String areaName, String pAreaNo, int areaLevel) {
        this.areaNo = areaNo;
        this.areaName = areaName;
        this.pAreaNo = pAreaNo;
        this.areaLevel = areaLevel;
        this.isSellTicket = true;
    }

    /**
     * Note the argument order: isSellTicket comes before pAreaNo, unlike the four-argument
     * constructor.
     */
    public Area(String areaNo, String areaName, boolean isSellTicket, String pAreaNo, int areaLevel, String pingying) {
        this.areaNo = areaNo;
        this.areaName = areaName;
        this.pAreaNo = pAreaNo;
        this.isSellTicket = isSellTicket;
        this.areaLevel = areaLevel;
        this.pingYing = pingying;
    }

    /**
     * Folds the five fields with multiplier 31, and a null string adds 0. For example, level 1
     * with all strings null gives 1*31+1=32, then 992, 30752, 953312 and finally 29552672; int
     * overflow simply wraps.
     */
    public int hashCode() {
        int hash = (((1 * 31 + this.areaLevel) * 31 + (this.areaName == null ? 0 : this.areaName.hashCode())) * 31 + (this.areaNo == null ? 0 : this.areaNo.hashCode())) * 31 + (this.pAreaNo == null ? 0 : this.pAreaNo.hashCode());
        return (hash * 31) + (this.pingYing == null ? 0 : this.pingYing.hashCode());
    }

    @Override // java.lang.Object
    public boolean equals(Object obj) {
        boolean result = true;
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        Area others = (Area) obj;
        // A level mismatch does not return at once; it leaves result false, which is returned at
        // the end.
        if (this.areaLevel != others.areaLevel) {
            result = false;
        } else {
            if (this.areaName == null) {
                if (others.areaName != null) {
                    return false;
                }
            } else if (!this.areaName.equals(others.areaName)) {
                return false;
            }
            if (this.areaNo == null) {
                if (others.areaNo != null) {
                    return false;
                }
            } else if (!this.areaNo.equals(others.areaNo)) {
                return false;
            }
            if (this.pAreaNo == null) {
                if (others.pAreaNo != null) {
                    return false;
                }
            } else if (!this.pAreaNo.equals(others.pAreaNo)) {
                return false;
            }
            // When this pingYing is null the result hangs only on the other's pingYing being null
            // too, since every earlier field already matched.
            if (this.pingYing == null) {
                return others.pingYing == null;
            } else if (!this.pingYing.equals(others.pingYing)) {
                return false;
            }
        }
        return result;
    }

    public boolean getIsSellTicket() {
        return this.isSellTicket;
    }

    public void setIsSellTicket(boolean isSellTicket) {
        this.isSellTicket = isSellTicket;
    }

    public String getAreaNo() {
        return this.areaNo;
    }

    public void setAreaNo(String areaNo) {
        this.areaNo = areaNo;
    }

    public String getAreaName() {
        return this.areaName;
    }

    public void setAreaName(String areaName) {
        this.areaName = areaName;
    }

    public String getpAreaNo() {
        return this.pAreaNo;
    }

    public void setpAreaNo(String pAreaNo) {
        this.pAreaNo = pAreaNo;
    }

    public int getAreaLevel() {
        return this.areaLevel;
    }

    public void setAreaLevel(int areaLevel) {
        this.areaLevel = areaLevel;
    }

    public String getCreateTime() {
        return this.createTime;
    }

    public String getModifyTime() {
        return this.modifyTime;
    }

    /**
     * Entries are joined with no separator, for example "[areaNo=1areaName=X…]", and pingYing is
     * not included.
     */
    public String toString() {
        StringBuilder builder = new StringBuilder("[");
        builder.append("areaNo=" + this.areaNo);
        builder.append("areaName=" + this.areaName);
        builder.append("pAreaNo=" + this.pAreaNo);
        builder.append("isSellTicket=" + this.isSellTicket);
        builder.append("areaLevel=" + this.areaLevel);
        builder.append("createTime=" + this.createTime);
        builder.append("modifyTime=" + this.modifyTime).append("]");
        return builder.toString();
    }

    public String getPingYing() {
        return this.pingYing;
    }

    public void setPingYing(String pingYing) {
        this.pingYing = pingYing;
    }
}
