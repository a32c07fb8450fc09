/*
 * Splits the raw text once, in the constructor, into the key and the resultStatus and result
 * fields, and the getters only read what it stored. A null input leaves all three null, and input
 * with no ';' becomes the key alone. Other payment fields, such as memo, are dropped.
 */
package cn.ellator.thmovie.film.bean;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 支付宝支付结果。构造参数为"key;alipayResult"：key是页面回调用的key，
 * alipayResult是支付宝返回的"resultStatus={9000};memo={..};result={..}"
 */
public class PayResult {

    /**
     * 匹配字段开头"name={"，字段之间以";"分隔
     */
    private static final Pattern FIELD_START = Pattern.compile("(?:^|;)(\\w+)=\\{");

    private String key;
    private String resultStatus;
    private String result;

    public PayResult(String rawResult) {
        if (rawResult == null) {
            return;
        }
        int separator = rawResult.indexOf(';');
        if (separator < 0) {
            key = rawResult;
            return;
        }
        key = rawResult.substring(0, separator);
        parseAlipayResult(rawResult.substring(separator + 1));
    }

    /**
     * 逐个取出"name={value}"字段。value中可能含有";"和"}"，所以以下一个字段的开头
     * (或整个字符串的结尾)为界，再去掉结尾的"}"
     */
    private void parseAlipayResult(String alipayResult) {
        Matcher matcher = FIELD_START.matcher(alipayResult);
        String name = null;
        int valueStart = 0;
        // For "resultStatus={9000};memo={};result={a;b}" the matches start at resultStatus, memo
        // and result. Each new match closes the previous field's value, so the status becomes 9000
        // and, after the loop, result becomes a;b.
        while (matcher.find()) {
            if (name != null) {
                setField(name, valueOf(alipayResult, valueStart, matcher.start()));
            }
            name = matcher.group(1);
            valueStart = matcher.end();
        }
        if (name != null) {
            setField(name, valueOf(alipayResult, valueStart, alipayResult.length()));
        }
    }

    private static String valueOf(String text, int start, int end) {
        // Cuts at the last '}' inside the span, dropping it and anything after it. A span with no
        // '}' is kept whole.
        int close = text.lastIndexOf('}', end - 1);
        return close >= start ? text.substring(start, close) : text.substring(start, end);
    }

    private void setField(String name, String value) {
        if ("resultStatus".equals(name)) {
            resultStatus = value;
        } else if ("result".equals(name)) {
            result = value;
        }
    }

    public String getKey() {
        return key;
    }

    /**
     * @return 结果码，如"9000"支付成功、"8000"等待确认；无法解析时为null
     */
    public String getResultStatus() {
        return resultStatus;
    }

    public String getResult() {
        return result;
    }
}
