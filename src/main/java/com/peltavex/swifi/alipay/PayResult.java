/*
 * Splits the raw payment answer on ";" and keeps the text inside the braces of the resultStatus
 * and memo parts; a null or empty answer leaves both fields null.
 */
package com.peltavex.swifi.alipay;

import android.text.TextUtils;

/**
 * The answer of PayTask.pay, "resultStatus={...};memo={...};result={...}": its status and memo, which the
 * payment screen reads.
 */
public class PayResult {
	private String resultStatus;
	private String memo;

	public PayResult(String rawResult) {
		if (TextUtils.isEmpty(rawResult)) {
			return;
		}
		// A part that starts with neither key, such as result={...}, is skipped.
		for (String resultParam : rawResult.split(";")) {
			if (resultParam.startsWith("resultStatus")) {
				resultStatus = getValue(resultParam, "resultStatus");
			} else if (resultParam.startsWith("memo")) {
				memo = getValue(resultParam, "memo");
			}
		}
	}

	private String getValue(String content, String key) {
		String prefix = key + "={";
		// Takes everything after key={ up to the last }; for example, memo={ok} gives ok.
		return content.substring(content.indexOf(prefix) + prefix.length(), content.lastIndexOf("}"));
	}

	public String getResultStatus() {
		return resultStatus;
	}

	public String getMemo() {
		return memo;
	}
}
