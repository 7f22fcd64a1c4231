/*
 * Process-wide static settings shared by the SDK screens; the strings start empty and the ints at
 * zero until assigned.
 */
package app.util;

/**
 * Settings of the game-SDK centre. The host program sets appId and codeZoneId before it starts
 * CenterActivity; centerId and templateId come from the centre's reply.
 */
public class AppConfig {

    public static String appId = "";

    public static String codeZoneId = "";

    public static int centerId;

    public static int templateId;
}
