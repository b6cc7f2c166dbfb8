/*
 * Holds one permission name as a constant string.
 */
package com.talralio.bubudao;

public final class Manifest {
	public final static class permission {
		public static final String bubudao = "getui.permission.GetuiService.com.talralio.bubudao";
	}
}
