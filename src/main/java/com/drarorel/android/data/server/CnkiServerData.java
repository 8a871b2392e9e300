/*
 * Holds one search result record, filled field by field through add with RDF property names such
 * as dc:title and cnki:year, and formats it for display and for file URLs. A numeric type id from
 * 0 to TYPE_COUNT-1 maps to a type name through search_ID2String and back through
 * search_String2ID. The name and the instance id form the "type:id" key from getInstanceIdEx.
 * setInstanceIdEx parses that key, equals and hashCode compare it, and the URL builders turn it
 * into request paths. Fields never passed to add keep their defaults, so callers must expect null
 * strings and -1 numbers.
 */
package com.drarorel.android.data.server;

import com.drarorel.android.data.ServerAddr;
import com.drarorel.android.util.DataQueryWebApi;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class CnkiServerData implements Serializable {
    /**
     * Declares the serialization version explicitly, since deserialization checks a Serializable
     * class against it.
     */
    private static final long serialVersionUID = 1L;
    //属性ID
    public final static String RDFPROPERTY_TITLE = "dc:title";
    public final static String RDFPROPERTY_SOURCE = "dc:source";
    public final static String RDFPROPERTY_SOURCE_PY = "dc:source@py";
    public final static String RDFPROPERTY_TITLE_EN = "dc:title@en";
    public final static String RDFPROPERTY_YEAR = "cnki:year";
    public final static String RDFPROPERTY_DATE = "dc:date";
    public final static String RDFPROPERTY_DOWNTIME = "cnki:downloadedtime";
    public final static String RDFPROPERTY_CITEDTIME = "cnki:citedtime";
    public final static String RDFPROPERTY_CREATOR = "dc:creator";
    public final static String RDFPROPERTY_AUTHOR = "cnki:author";
    public final static String RDFPROPERTY_DESCRIPTION = "dc:description";
    public final static String RDFPROPERTY_IMACTFACTOR = "cnki:impactfactor";
    public final static String RDFPROPERTY_CIMACTFACTOR = "cnki:journalinfocompositeimpactfactor";
    public final static String RDFPROPERTY_CONTRIBUTOR = "dc:contributor";
    public final static String RDFPROPERTY_CLCCODE = "cnki:clccode";
    public final static String RDFPROPERTY_INTANCEID = "instance";
    public final static String RDFPROPERTY_FULLTEXT = "cnki:fulltext";
    public final static String RDFPROPERTY_USER = "cnki:user";

    public final static String RDFPROPERTY_URL = "cnki:url";
    public final static String RDFPROPERTY_CN = "cnki:cn";
    public final static String RDFPROPERTY_ISSN = "cnki:issn";
    public final static String RDFPROPERTY_ISSUE = "cnki:issue";
    public final static String RDFPROPERTY_JOURNALINFO_TYPE = "cnki:journalinfotype";
    public final static String RDFPROPERTY_JOURNALINFO_SIZE = "cnki:journalinfosize";
    public final static String RDFPROPERTY_LANGUAGE = "dc:language";
    //返回下载期次相关信息的属性
    public final static String RDFPROPERTY_ISSUE_INFO = "cnki:journalsyearinfoissue";
    public final static String RDFPROPERTY_ISSUE_YEAR = "cnki:journalsyearinfoyear";
    public final static String RDFPROPERTY_ISSUE_YEARINFO = "cnki:journalsyearinfoyearissue";

    public String getmCompiler() {
        return mCompiler;
    }

    public void setmCompiler(String mCompiler) {
        this.mCompiler = mCompiler;
    }

    //type ID定义
    public final static String LITERATURES = "literatures";//期刊（包含主题词）
    public final static String JOURNALS = "journals";//期刊
    public final static String MASTERTHESES = "mastertheses";//硕士论文
    public final static String DOCTORTHESES = "doctortheses";//博士论文
    public final static String CONFERENCES = "conferences";//会议
    public final static String NEWSPAPERS = "newspapers";//报纸
    public final static String REFERENCEBOOKS = "referencebooks";//工具书


    /**
     * Ids must match the switch in search_ID2String, and search_String2ID scans only
     * 0..TYPE_COUNT-1, so a new type needs an id, a name case and a larger TYPE_COUNT.
     */
    public final static int LITERATURES_ID = 0;//期刊（包含主题词）
    public final static int JOURNALS_ID = 1;//期刊
    public final static int MASTERTHESES_ID = 2;//硕士论文
    public final static int DOCTORTHESES_ID = 3;//博士论文
    public final static int CONFERENCES_ID = 4;//会议
    public final static int NEWSPAPERS_ID = 5;//报纸
    public final static int REFERENCEBOOKS_ID = 6;//工具书

    public final static int TYPE_COUNT = 7;//类型数量

    protected String mTitle = null;//标题
    protected String mSource = null;//出处
    protected String mSourcePy = null;
    protected String mDescription = null;//描述
    protected String mDate = null;//日期
    protected String mContributor = null;//关键字
    protected String mClccode = null;//分类号
    protected String mIssue = null;
    protected String mInstanceId = null;
    protected String mFulltext = null;//回显内容
    protected String mUrl = null;
    protected String mUser = null;
    protected String mCompiler = null;//编著
    /**
     * -1 means no type set; search_ID2String then returns null, so getInstanceIdEx yields
     * "null:<id>".
     */
    private int mTypeId = -1;//type ID
    private List<String> mAuthor = null;//作者
    /**
     * Starts at -1, but add stores 0 when the count text is not a number.
     */
    private int mDownloadedtime = -1;//下载次数
    private int mYear = -1;//发表时间的年份
    private int mCitedTime = 0;//引用次数

    public String getUrl() {
        return mUrl;
    }

    public void setUrl(String mUrl) {
        this.mUrl = mUrl;
    }

    public String getUser() {
        return mUser;
    }

    public void setUser(String mUser) {
        this.mUser = mUser;
    }

    /**
     * Concatenates the search URL root, the bare instance id and the field list from
     * CnkiServerDataSearchConditionSet, adding no separators here.
     */
    public static String GetUrlByInstance(String mInstanceId) {
        return CnkiServerDataSearchConditionSet.GetUrlRoot() +
                mInstanceId +
                CnkiServerDataSearchConditionSet.GetFields();
    }

    public CnkiServerData() {
    }

    public String getTitle() {
        return mTitle;
    }

    public int getYear() {
        return mYear;
    }

    public String getDate() {
        return mDate;
    }

    public String getSource() {
        return mSource;
    }

    public int getCited() {

        return mCitedTime;
    }

    public int getDownloadTime() {
        return mDownloadedtime;
    }

    public String getDescription() {
        return mDescription;
    }

    public String getSourcePY() {
        return mSourcePy;
    }

    public String getContributor() {
        return mContributor;
    }

    public String getClcCode() {
        return mClccode;
    }

    public String getIssue() {
        return mIssue;
    }

    public String getInstanceId() {
        return mInstanceId;
    }

    /**
     * Example: type id 1 and instance id ABC give "journals:ABC".
     */
    public String getInstanceIdEx() {
        String typename = search_ID2String(getTypeId());
        return typename + ":" + mInstanceId;
    }

    /**
     * Expects "type:id", e.g. "doctortheses:X1" sets type 3 and id X1. An unknown type name sets
     * -1, text after a second colon is dropped, and text with no colon makes parts[1] throw
     * ArrayIndexOutOfBoundsException.
     */
    public void setInstanceIdEx(String iid) {
        String[] parts = iid.split(":");
        mTypeId = search_String2ID(parts[0]);
        mInstanceId = parts[1];
    }

    public String getFulltext() {
        return mFulltext;
    }

    public void setTypeId(int typeid) {
        mTypeId = typeid;
    }

    public int getTypeId() {
        return mTypeId;
    }

    /**
     * Builds the service file path from the type name and then the instance id, ending in
     * /download; getODataReadUrl differs only by ending in /read.
     */
    public String getODataDownloadUrl() {
        return "https://api.library-service.example/file/" + search_ID2String(getTypeId()) + "/" +
                getInstanceId() + "/download";
    }

    public String getODataReadUrl() {
        return "https://api.library-service.example/file/" + search_ID2String(getTypeId()) + "/" +
                getInstanceId() + "/read";
    }

    /**
     * Puts the type name in typeid and the bare instance id in fileid of the query string.
     */
    public String getDownloadUrl() {
        return ServerAddr.URL_USER_TOKEN_CLOUD + "/download/getfile?typeid=" +
                search_ID2String(getTypeId()) + "&fileid=" + getInstanceId();
    }

    /**
     * The token is URL-encoded before it is appended as usertoken.
     */
    public String getDownloadUrl(String token) {
        return getDownloadUrl() + "&usertoken=" + DataQueryWebApi.urlEncodeToUTF8ForChinese(token);
    }

    /**
     * urlbase must already contain a query string, because the token is joined with & rather than
     * ?.
     */
    public static String GetDownloadUrl(String urlbase, String token) {
        return urlbase + "&usertoken=" + DataQueryWebApi.urlEncodeToUTF8ForChinese(token);
    }

    /**
     * Reading uses the same token URL as downloading.
     */
    public String getReadUrl(String token) {
        return getDownloadUrl(token);
    }

    /**
     * Joins every author with commas, e.g. [A, B, C] gives "A,B,C". Returns null when no author
     * was added, including when the list exists but is empty.
     */
    public String getCreatorToOne() {

        if (mAuthor != null && mAuthor.size() > 0) {
            String res = mAuthor.get(0);
            //作者
            int len = mAuthor.size();
            for (int ix = 1; ix < len; ix++) {
                res += "," + mAuthor.get(ix);
            }
            return res;
        } else {
            return null;
        }
    }

    /**
     * Shortens the author list to its first name and adds ",..." when there are more: [A, B] gives
     * "A,..." and [A] gives "A".
     */
    public String getCreatorToOneHint() {
        if (mAuthor != null && mAuthor.size() > 0) {
            String res = mAuthor.get(0);
            int len = mAuthor.size();

            if (len > 1) {
                res += ",...";
            }
            return res;
        } else {
            return null;
        }
    }

    /**
     * Dispatches on the property name. An unknown name is ignored, and a repeated one overwrites
     * the earlier value, except dc:creator, which accumulates.
     */
    public void add(String type, String value) {
        if (type.equals(RDFPROPERTY_TITLE)) {
            mTitle = value;
        } else if (type.equals(RDFPROPERTY_YEAR)) {
            // On text that is not a number the counters differ: the year becomes -1, the download
            // count 0, and the citation count keeps its previous value.
            try {
                mYear = Integer.parseInt(value);
            } catch (NumberFormatException ex) {
                mYear = -1;
            }
        } else if (type.equals(RDFPROPERTY_DOWNTIME)) {
            try {
                mDownloadedtime = Integer.parseInt(value);
            } catch (NumberFormatException e) {
                mDownloadedtime = 0;
            }
        } else if (type.equals(RDFPROPERTY_CREATOR)) {
            //作者
            if (mAuthor == null) {
                // The list is created on the first creator even when its value is empty, so an
                // empty first author still makes outputAllContent print a creator line.
                mAuthor = new ArrayList<String>();
                if (!value.isEmpty()) {
                    mAuthor.add(value);
                }
            } else {
                if (!value.isEmpty()) {
                    mAuthor.add(value);
                }
            }
        } else if (type.equals(RDFPROPERTY_CITEDTIME)) {
            try {
                mCitedTime = Integer.parseInt(value);
            } catch (NumberFormatException e) {
            }
        } else if (type.equals(RDFPROPERTY_SOURCE)) {
            mSource = value;
        } else if (type.equals(RDFPROPERTY_DESCRIPTION)) {
            mDescription = value;
        } else if (type.equals(RDFPROPERTY_DATE)) {
            mDate = value;
        } else if (type.equals(RDFPROPERTY_SOURCE_PY)) {
            mSourcePy = value;
        } else if (type.equals(RDFPROPERTY_CONTRIBUTOR)) {
            mContributor = value;
        } else if (type.equals(RDFPROPERTY_CLCCODE)) {
            mClccode = value;
        } else if (type.equals(RDFPROPERTY_ISSUE)) {
            mIssue = value;
        } else if (type.equals(RDFPROPERTY_INTANCEID)) {
            mInstanceId = value;
        } else if (type.equals(RDFPROPERTY_FULLTEXT)) {
            mFulltext = value;
        } else if (type.equals(RDFPROPERTY_URL)) {
            mUrl = value;
        } else if (type.equals(RDFPROPERTY_USER)) {
            mUser = value;
        } else if (type.equals(RDFPROPERTY_AUTHOR)) {
            // cnki:author fills mCompiler, not the mAuthor list, which only dc:creator feeds.
            mCompiler = value;
        }
    }

    /**
     * Builds newline-separated "key:value" lines. Title, year, download count, citations and
     * source are always present, and an absent title gives "dc:title:". Each author is followed by
     * a comma, e.g. "dc:creator:A,B,". An unset source prints as "null", and the description is
     * added only when set.
     */
    public String outputAllContent() {

        String allcontent = null;
        if (mTitle != null) {
            allcontent = RDFPROPERTY_TITLE + ":" + mTitle;
        } else {
            allcontent = RDFPROPERTY_TITLE + ":";
        }
        allcontent += "\n" + RDFPROPERTY_YEAR + ":" + mYear;
        allcontent += "\n" + RDFPROPERTY_DOWNTIME + ":" + mDownloadedtime;
        //作者
        if (mAuthor != null) {
            allcontent += "\n" + RDFPROPERTY_CREATOR + ":";
            int len = mAuthor.size();
            for (int ix = 0; ix < len; ix++) {
                allcontent += mAuthor.get(ix) + ",";
            }
        }
        allcontent += "\n" + RDFPROPERTY_CITEDTIME + ":" + mCitedTime;
        allcontent += "\n" + RDFPROPERTY_SOURCE + ":" + mSource;
        if (mDescription != null) {
            allcontent += "\n" + RDFPROPERTY_DESCRIPTION + ":" + mDescription;
        }
        return allcontent;

    }

    /**
     * 变换 odatarurl 为阅读器打开url
     */
    public static String getDownloadUrlByInstance(String urlinstance) {
        // Turns a "type:id" key into path segments, e.g. "journals:ABC" becomes
        // file/journals/ABC/download; every colon is replaced, not just the first.
        return "https://api.library-service.example/file/" +
                urlinstance.replace(':', '/') + "/download";
    }

    /**
     * Linear search over all type ids; an unknown or null name returns -1.
     */
    public static int search_String2ID(String typestring) {
        for (int ix = 0; ix < TYPE_COUNT; ix++) {
            if (search_ID2String(ix).equals(typestring)) {
                return ix;
            }
        }
        return -1;
    }

    /**
     * Two records are equal when their "type:id" keys match, so the same instance id under
     * different types stays distinct; hashCode hashes the same key to stay consistent with equals.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj == null) return false;

        CnkiServerData obj1 = (CnkiServerData) obj;
        return obj1.getInstanceIdEx().equals(this.getInstanceIdEx());
    }

    @Override
    public int hashCode() {

        return getInstanceIdEx().hashCode();
    }

    /**
     * Ids outside 0..6, including the -1 default, return null.
     */
    public static String search_ID2String(int typeid) {
        switch (typeid) {
            case LITERATURES_ID:
                return LITERATURES;
            case JOURNALS_ID:
                return JOURNALS;
            case MASTERTHESES_ID:
                return MASTERTHESES;
            case DOCTORTHESES_ID:
                return DOCTORTHESES;
            case CONFERENCES_ID:
                return CONFERENCES;
            case NEWSPAPERS_ID:
                return NEWSPAPERS;
            case REFERENCEBOOKS_ID:
                return REFERENCEBOOKS;
            default:
                return null;
        }
    }


}
