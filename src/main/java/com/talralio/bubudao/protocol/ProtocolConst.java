/*
 * Holds the server base URL, taken from the bubudao.server system property or a default, plus a
 * register path.
 */
package com.talralio.bubudao.protocol;

public class ProtocolConst {
    public static String WEB_URL=System.getProperty("bubudao.server", "http://203.0.113.10") + "/BuBuDao/";
    public static String REGISTER="web/app_dev.php/funmi/user/register";
}
