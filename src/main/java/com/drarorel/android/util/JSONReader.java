/*
 * Parses server replies in three shapes: search results into a CnkiServerDataSet, a pinyin source
 * string from a subscribe reply, and a download address from a quoted string. The two JSON parsers
 * expect an object with a store array. Each store entry carries an instance string and a data
 * array of rdfProperty and value pairs. The parsers return false or null for the exceptions they
 * catch instead of throwing, after printing the stack trace.
 */
package com.drarorel.android.util;

import com.drarorel.android.data.server.CnkiServerData;
import com.drarorel.android.data.server.CnkiServerDataSet;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * 
 * reader
 * 
 */
public class JSONReader {

    /**
     * 解析json,传递false表示失败,true表示成功
     * 
     * @param jsonData
     *            jsonData
     * @param dataSet
     *            CnkiServerDataSet
     * @return boolean 是否成功
     */
    public static boolean parseJsonForSearch(String jsonData,
            CnkiServerDataSet dataSet) {

        // 容错检验
        if (jsonData == null || jsonData.isEmpty()) {
            return false;
        }
        try {
            JSONObject jsonObject;
            {
                // nextValue yields whatever top-level value the text holds, so a JSON array or a
                // bare string fails here, before dataSet is touched.
                Object value = new JSONTokener(jsonData).nextValue();
                if (value != null && JSONObject.class.isInstance(value))
                    jsonObject = (JSONObject) value;
                else
                    return false;
            }
            // recordCount is added before any record, so it stays in dataSet even if a later
            // record fails; addPage runs only after every record has parsed.
            dataSet.add("recordCount", jsonObject.getString("recordCount"));
            JSONArray arry = jsonObject.getJSONArray("store");
            int length = arry.length();

            for (int index = 0; index < length; index++) {

                JSONObject store = arry.optJSONObject(index);

                CnkiServerData serverData = new CnkiServerData();
                String instance = store.getString("instance");
                // instance has the form "type:value"; with no colon, keyIndex is -1 and
                // substring(0, -1) throws StringIndexOutOfBoundsException, and the parse fails.
                int keyIndex = instance.indexOf(":");
                // The type comes from the prefix only while the set has no type yet (typeId 0);
                // for example, instance "A:xyz" gives keyIndex 1, passes "A" to search_String2ID
                // and stores "xyz" as the instance.
                if (dataSet.getTypeId() == 0)
                    serverData.setTypeId(CnkiServerData.search_String2ID(instance.substring(0, keyIndex)));
                serverData.add("instance", instance.substring(keyIndex + 1));

                /** data list**/
                JSONArray dataArrayJsonObject = store.optJSONArray("data");
                // A record without a data array is still added, holding only its instance.
                if (dataArrayJsonObject != null) {
                    int datasLength = dataArrayJsonObject.length();
                    for (int datasIndex = 0; datasIndex < datasLength; datasIndex++) {
                        JSONObject datasStore = dataArrayJsonObject
                                .optJSONObject(datasIndex);
                        String key = datasStore.getString("rdfProperty");
                        String value = datasStore.getString("value");
                        // A dc:source entry must carry lang, or getString throws and the whole
                        // parse returns false; lang py moves the value to the key dc:source@py, so
                        // it is stored apart from the plain dc:source value.
                        if (key.equals("dc:source"))
                            if (datasStore.getString("lang").equals("py"))
                                key += "@py";
                        serverData.add(key, value);
                    }
                }
                dataSet.add(serverData);
            }
            dataSet.addPage();
            return true;
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (ClassCastException e) {
            e.printStackTrace();
        } catch (NumberFormatException e) {
            e.printStackTrace();
        } catch (StringIndexOutOfBoundsException e) {
            e.printStackTrace();
        }
        // Reached only after a caught exception; records added before it stay in dataSet, but no
        // page is added.
        return false;
    }

    /**
     * 获取拼音来源 拼音(Pin yin)
     * 
     * @param jsonData
     * @return String
     */
    public static String parseJsonForSubscribePinYinSource(String jsonData) {
        try {
            // do-while(false) serves as a block that break can leave early; every break falls
            // through to return null.
            do {
                if (jsonData == null || jsonData.isEmpty()) {
                    break;
                }
                Object value = new JSONTokener(jsonData).nextValue();
                if (value == null || !JSONObject.class.isInstance(value)) {
                    break;
                }
                JSONObject jsonObject = (JSONObject) value;

                JSONArray arry = jsonObject.getJSONArray("store");
                if (arry.length() <= 0) {
                    break;
                }
                // Only the first store and its first data entry are checked, so a matching entry
                // later in either array is not found.
                JSONObject store = arry.optJSONObject(0);
                JSONArray dataArrayJsonObject = store.optJSONArray("data");
                if (dataArrayJsonObject.length() <= 0) {
                    break;
                }
                JSONObject datasStore = dataArrayJsonObject.optJSONObject(0);
                if (!datasStore.getString("rdfProperty").equals("dc:source")){
                    break;
                }
                if (!datasStore.getString("lang").equals("py")){
                    break;
                }
                // For a reply whose first data entry is rdfProperty dc:source, lang py and value
                // v, this returns v.
                return datasStore.getString("value");
            } while (false);
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (ClassCastException e) {
            e.printStackTrace();
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 解析出下载地址
     * 
     * @param jsondata 
     * @return 下载所需的地址
     */
    public static String parseJsonForDownloadUrl(String jsondata) {
        if (jsondata == null)
            return null;
        int length = jsondata.length();
        if (length <= 2) {
            return null;
        }
        // Drops the first and last characters without checking what they are: the five-character
        // text "abc", with its quotes, gives abc; a text of length 2 or less, such as an empty
        // quoted pair, gives null rather than an empty string.
        return jsondata.substring(1, length - 1);
    }
}
