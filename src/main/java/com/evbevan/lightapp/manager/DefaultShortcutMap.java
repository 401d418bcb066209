/*
 * Supplies the default shortcut entries for a distribution channel. A static block seeds the
 * shared map with one category entry under the default key. getListByChannel reads a JSON asset
 * and parses it with Gson into lists keyed by channel. It rebuilds each entry through
 * buildClassify or buildShortcut, which fill in missing logo and click URLs, and stores the lists
 * in the static map. Lookup falls back to the default list for unknown channels, and parse
 * failures are caught and logged, so the seeded list remains reachable.
 */
package com.evbevan.lightapp.manager;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.InputStream;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.util.EncodingUtils;
import org.json.JSONException;

public class DefaultShortcutMap {
    /**
     * Process-wide and shared across calls. Each successful load replaces the list for every
     * channel key found in the asset, and keys absent from the asset keep their earlier lists.
     */
    private static Map<String, List<ShortcutManager.ShortcutBean>> mChannelMap = new HashMap<>();

    public static final String channel_default = "default";

    static {
        List<ShortcutManager.ShortcutBean> list = new ArrayList<>();
        // Seed entry with category id 1000 and null logo and click URLs, so buildClassify derives
        // both from the id, giving an asset image named img_classify_1000.png.
        list.add(buildClassify(1000, "游戏", null, null));

        mChannelMap.put(channel_default, list);
    }

    public static List<ShortcutManager.ShortcutBean> getListByChannel(Context context, String channel) {
        try {
            String shortcutPath = "default_shortcut/channelData.json";
            Map<String, List<ShortcutManager.ShortcutBean>> shortcutMap =
                    loadShortcutAssetsMap(context,shortcutPath);
            // Each channel's list is rebuilt rather than stored as parsed, so the defaults for
            // empty logo or click URLs are applied entry by entry.
            for (String key : shortcutMap.keySet()) {
                List<ShortcutManager.ShortcutBean> sList = new ArrayList<>();
                for (ShortcutManager.ShortcutBean shortcut : shortcutMap.get(key)) {
                    // appId is parsed as a string. A null or non-numeric value throws here, and
                    // the catch below abandons the remaining keys while lists already put stay in
                    // the map.
                    int appId = Integer.valueOf(shortcut.getAppId());
                    boolean isClassify = shortcut.isClassify();
                    String title = shortcut.getTitle();
                    String logoUrl = shortcut.getLogoUrl();
                    String clickUrl = shortcut.getClickUrl();
                    // Category entries ignore the parsed type and deletability, because
                    // buildClassify forces top placement and not-deletable.
                    if (isClassify) {
                        sList.add(buildClassify(appId, title, logoUrl, clickUrl));
                    } else {
                        int type = shortcut.getType();
                        String isDel = shortcut.getIsDel();
                        shortcut.getSummary();
                        sList.add(buildShortcut(appId, title, logoUrl, clickUrl, type, isDel));
                    }
                }
                // Overwrites any earlier list for this key, including the seeded default list when
                // the asset has a default key.
                mChannelMap.put(key, sList);
            }
        } catch(Exception ex) {
            ex.printStackTrace();
        }

        // Any channel not present in the map, including one never loaded, gets the default list
        // instead of null.
        if (!mChannelMap.containsKey(channel)) {
            return mChannelMap.get(channel_default);
        }
        return mChannelMap.get(channel);
    }

    /**
     * Returns an empty map when the asset read yields an empty string. The TypeToken captures the
     * generic map-of-lists type that a plain Class object cannot express.
     */
    private static Map<String,List<ShortcutManager.ShortcutBean>>  loadShortcutAssetsMap(Context context,String shortcutPath) throws JSONException {
        Map<String,List<ShortcutManager.ShortcutBean>> mapList = new HashMap<>();
        String json = readJson(context,shortcutPath);

        if(!TextUtils.isEmpty(json)) {
            Gson gson = new Gson();
            Type type = new TypeToken<Map<String, List<ShortcutManager.ShortcutBean>>>(){}.getType();
            mapList = gson.fromJson(json, type);
        }
        return  mapList;
    }

    /**
     * Reads the whole asset into one buffer sized by available() and decodes it as UTF-8. Any
     * failure is logged and the empty string is returned, which loadShortcutAssetsMap treats as no
     * data.
     */
    private static String readJson(Context context,String fileName){
        String res="";
        try{
            InputStream in = context.getResources().getAssets().open(fileName);
            int length = in.available();
            byte[] buffer = new byte[length];
            in.read(buffer);
            in.close();
            res = EncodingUtils.getString(buffer, "UTF-8");
        }catch(Exception e){
            e.printStackTrace();
        }
        return res;
    }

    //分类实体形式
    private static ShortcutManager.ShortcutBean buildClassify(int id, String title, String logoUrl, String clickUrl) {
        String appId = String.valueOf(id);

        if (!TextUtils.isEmpty(logoUrl)) {
            logoUrl = logoUrl;
        } else {
            // With no logo given, falls back to a bundled asset image named from the id, e.g. id
            // 1000 gives default_shortcut/img_classify_1000.png.
            logoUrl = "assets://" + "default_shortcut/img_classify_" + appId + ".png";
        }

        if (!TextUtils.isEmpty(clickUrl)) {
            clickUrl = clickUrl;
        } else {
            // With no click URL given, falls back to a category page that receives the id as its
            // classifyid query parameter.
            clickUrl = "http://html5api.lightapp.example/allfenlei.html?classifyid="+appId;
        }

        ShortcutManager.ShortcutBean shortcut = new ShortcutManager.ShortcutBean();
        // Category entries are always pinned at the top and cannot be deleted, whatever the source
        // data says.
        shortcut.setType(ShortcutManager.ShortcutBean.TYPE_AT_TOP);
        shortcut.setIsDel(ShortcutManager.ShortcutBean.CAN_NOT_DEL);
        shortcut.setClassify(true);

        shortcut.setAppId(appId);
        shortcut.setTitle(title);
        shortcut.setLogoUrl(logoUrl);
        shortcut.setClickUrl(clickUrl);

        return shortcut;
    }

    //普通实体形式
    private static ShortcutManager.ShortcutBean buildShortcut(int id, String title, String logoUrl, String clickUrl,
                                                              int type, String isDel) {

        String appId = String.valueOf(id);
        // 保留传入的原始地址
        String src = logoUrl;
        // The raw, possibly empty values are kept before the defaults below replace them. src
        // becomes the network image URL, and url goes to the constructor.
        String url = clickUrl;

        if (!TextUtils.isEmpty(logoUrl)) {
            logoUrl = logoUrl;
        } else {
            // For example, id 42 with no logo gives default_shortcut/img_42.png in assets.
            logoUrl = "assets://" + "default_shortcut/img_" + appId + ".png";
        }

        if (!TextUtils.isEmpty(clickUrl)) {
            clickUrl = clickUrl;
        } else {
            // The default jump URL carries the id as aid and leaves did empty.
            clickUrl = "http://newapp.lightapp.example/api.php/1_1_0/JumpAppUrl/index?aid="+appId+"&did=";
        }


        // The constructor receives the raw click value, not the defaulted one stored by
        // setClickUrl below.
        ShortcutManager.ShortcutBean shortcut = new ShortcutManager.ShortcutBean(url);
        shortcut.setType(type);
        // Only the not-deletable marker is copied. Any other isDel value leaves the bean's own
        // default in place.
        if(ShortcutManager.ShortcutBean.CAN_NOT_DEL.equals(isDel)) {
            shortcut.setIsDel(ShortcutManager.ShortcutBean.CAN_NOT_DEL); // 不可删除
        }

        shortcut.setAppId(appId);
        shortcut.setTitle(title);
        shortcut.setLogoUrl(logoUrl);

        // 网络图路径
        shortcut.setImgUrl(src);
        shortcut.setClickUrl(clickUrl);

        return shortcut;
    }
}
