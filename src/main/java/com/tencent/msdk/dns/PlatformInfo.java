/*
 * Fills the static appId and openId by reflection from login-record classes when they are present
 * at runtime. WGGetLoginRecord fills a new LoginRet and returns a platform id, which is compared
 * with WXPLATID and QQPLATID to pick the matching app id from the WeGame instance. Any missing
 * class, method or field is logged and leaves the earlier values in place, since the fields are
 * static and persist across calls.
 */
package com.tencent.msdk.dns;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public final class PlatformInfo {

    public static String appId = "";
    public static String openId = "";

    public static void loadPlatformInfo() {
        try {
            Class<?> wgPlatformClass = Class
                    .forName("com.tencent.msdk.api.WGPlatform");
            Class<?> loginRetClass = Class
                    .forName("com.tencent.msdk.api.LoginRet");
            Class<?> weGameClass = Class.forName("com.tencent.msdk.WeGame");

            Object loginRet = loginRetClass.newInstance();

            Method method = wgPlatformClass.getMethod("WGGetLoginRecord",
                    loginRetClass);
            int flag = (Integer) method.invoke(null, loginRet);
            Field field = loginRetClass.getField("open_id");
            // open_id is read only when its declared type is String.
            if (field.getType().getName().equals(String.class.getName())) {
                openId = String.valueOf(field.get(loginRet));
            }
            Field wxField = weGameClass.getField("WXPLATID");
            Field qqField = weGameClass.getField("QQPLATID");
            int wxFieldValue = wxField.getInt(loginRet);
            int qqFieldValue = qqField.getInt(loginRet);

            method = weGameClass.getMethod("getInstance");
            Object weGame = method.invoke(null);
            // A flag matching neither id leaves appId unchanged, though openId has already been
            // updated.
            if (flag == wxFieldValue) {
                field = weGameClass.getField("wx_appid");
                appId = (String) field.get(weGame);
            } else if (flag == qqFieldValue) {
                field = weGameClass.getField("qq_appid");
                appId = (String) field.get(weGame);
            } else {
                return;
            }
        } catch (ClassNotFoundException ex) {
            Logger.e("ClassNotFoundException, msg:" + ex.getMessage());
            return;
        } catch (InstantiationException ex) {
            Logger.e("InstantiationException, msg:" + ex.getMessage());
            return;
        } catch (IllegalAccessException ex) {
            Logger.e("IllegalAccessException, msg:" + ex.getMessage());
            return;
        } catch (NoSuchMethodException ex) {
            Logger.e("NoSuchMethodException, msg:" + ex.getMessage());
            return;
        } catch (IllegalArgumentException ex) {
            Logger.e("IllegalArgumentException, msg:" + ex.getMessage());
            return;
        } catch (InvocationTargetException ex) {
            Logger.e("InvocationTargetException, msg:" + ex.getMessage());
            return;
        } catch (NoSuchFieldException ex) {
            Logger.e("NoSuchFieldException, msg:" + ex.getMessage());
            return;
        }
    }
}
