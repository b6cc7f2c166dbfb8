/*
 * Stateless static checks on mobile and ID card strings; the card check tests format, then birth
 * date, then checksum, and fails at the first miss.
 */
package com.talralio.bubudao.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 手机号与身份证号校验
 */
public class RegularExpression {

	private static final int[] WEIGHTS = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
	private static final String CHECK_CHARS = "10X98765432";

	/** 大陆手机号：11位，1开头，第二位3-9 */
	public static boolean isMobile(String mobile) {
		return mobile != null && mobile.matches("1[3-9]\\d{9}");
	}

	/** 18位身份证号：出生日期有效，末位为 ISO 7064 MOD 11-2 校验码（x 大小写均可） */
	public static boolean checkIdCard(String idCard) {
		if (idCard == null || !idCard.matches("\\d{17}[\\dxX]")) {
			return false;
		}
		SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd");
		// Non-lenient parsing rejects dates such as 19490231 instead of rolling them into March.
		format.setLenient(false);
		try {
			Date birth = format.parse(idCard.substring(6, 14));
			if (birth.after(new Date()) || Integer.parseInt(idCard.substring(6, 10)) < 1900) {
				return false;
			}
		} catch (ParseException e) {
			return false;
		}
		int sum = 0;
		for (int i = 0; i < 17; i++) {
			sum += (idCard.charAt(i) - '0') * WEIGHTS[i];
		}
		// Example 11010519491231002X: the weighted sum of the first 17 digits is 167, 167 % 11 = 2
		// and CHECK_CHARS[2] is X, so it passes.
		return CHECK_CHARS.charAt(sum % 11) == Character.toUpperCase(idCard.charAt(17));
	}
}
