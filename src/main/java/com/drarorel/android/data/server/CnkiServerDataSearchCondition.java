/*
 * Describes one search condition: a field index (mProperty), a relation index (mRelation) and the
 * text entered for it. Static helpers translate between these int indexes and the query words used
 * by the service, such as dc:title or and/or/not, plus Chinese labels for relations. Other helpers
 * map sort choices to field names and to asc/desc. Unset indexes stay -1, which the
 * index-to-string helpers turn into null.
 */
package com.drarorel.android.data.server;

public class CnkiServerDataSearchCondition {
    //属性ID
    public final static int CONDITION_SUBJECT = 0;  //主题
    /**
     * Each property index pairs with the text beside it, and condition_Property2Index and
     * condition_Index2Property must list the same pairs for round trips to work.
     */
    static String CONDITION_SUBJECT_TEXT = "cnki:subject";

    public final static int CONDITION_FULLTEXT = 1;  //全文
    static String CONDITION_FULLTEXT_TEXT = "cnki:fulltext";

    public final static int CONDITION_TITLE = 2;   //标题
    static String CONDITION_TITLE_TEXT = "dc:title";

    public final static int CONDITION_CREATOR = 3;   //作者
    static String CONDITION_CREATOR_TEXT = "dc:creator";

    public final static int CONDITION_DCSUBJECTWORD = 4;  //关键字
    static String CONDITION_DCSUBJECTWORD_TEXT = "dc:subject";

    public final static int CONDITION_DESCRIPTION = 5;  //摘要
    static String CONDITION_DESCRIPTION_TEXT = "dc:description";

    public final static int CONDITION_PUBLISHER = 6;  //出处
    static String CONDITION_PUBLISHER_TEXT = "dc:publisher";

    // 关系ID
    public final static int RELATION_AND = 0;
    static final String RELATION_AND_TEXT = "and";
    static final String RELATION_AND_TEXT_CHINESE = "并且";

    public final static int RELATION_OR = 1;
    static final String RELATION_OR_TEXT = "or";
    static final String RELATION_OR_TEXT_CHINESE = "或者";

    public final static int RELATION_NOT = 2;
    static final String RELATION_NOT_TEXT = "not";
    static final String RELATION_NOT_TEXT_CHINESE = "非";

    /**
     * Returned by condition_Relation2Index for an unknown word; equals the unset default of
     * mRelation.
     */
    public final static int RELATION_NULL = -1;

    /**
     * Both stay -1 until callers assign them, since nothing here sets them apart from clone.
     */
    public int mProperty = -1;
    public int mRelation = -1;
    private String mValue = null;

    public void setText(String qeditbox_text) {
        mValue = qeditbox_text;
    }

    public String getValue() {
        return mValue;
    }

    /**
     * Builds a new object and copies the three fields; mValue is an immutable String, so sharing
     * it between copies has no effect on either.
     */
    @Override
    public CnkiServerDataSearchCondition clone() {
        CnkiServerDataSearchCondition cloneobj = new CnkiServerDataSearchCondition();
        cloneobj.mProperty = mProperty;
        cloneobj.mRelation = mRelation;
        cloneobj.mValue = mValue;

        return cloneobj;
    }

    /**
     * Matches exact, case-sensitive property text, e.g. "dc:creator" gives 3; anything else gives
     * -1.
     */
    public static int condition_Property2Index(String condition_relation) {
        if (condition_relation.equals(CONDITION_SUBJECT_TEXT)) {
            return CONDITION_SUBJECT;
        }
        if (condition_relation.equals(CONDITION_FULLTEXT_TEXT)) {
            return CONDITION_FULLTEXT;
        }
        if (condition_relation.equals(CONDITION_TITLE_TEXT)) {
            return CONDITION_TITLE;
        }
        if (condition_relation.equals(CONDITION_CREATOR_TEXT)) {
            return CONDITION_CREATOR;
        }
        if (condition_relation.equals(CONDITION_DCSUBJECTWORD_TEXT)) {
            return CONDITION_DCSUBJECTWORD;
        }
        if (condition_relation.equals(CONDITION_DESCRIPTION_TEXT)) {
            return CONDITION_DESCRIPTION;
        }
        if (condition_relation.equals(CONDITION_PUBLISHER_TEXT)) {
            return CONDITION_PUBLISHER;
        }
        return -1;
    }

    /**
     * Matches only the lowercase English words; the Chinese labels are not recognized here and
     * give RELATION_NULL.
     */
    public static int condition_Relation2Index(String condition_relation) {
        if (condition_relation.equals(RELATION_AND_TEXT)) {
            return RELATION_AND;
        }
        if (condition_relation.equals(RELATION_OR_TEXT)) {
            return RELATION_OR;
        }
        if (condition_relation.equals(RELATION_NOT_TEXT)) {
            return RELATION_NOT;
        }
        return RELATION_NULL;
    }

    /**
     * Reverse of condition_Property2Index; any index outside 0..6, including the -1 default, gives
     * null.
     */
    public static String condition_Index2Property(int condition_property) {
        switch (condition_property) {
            case CONDITION_SUBJECT:
                return CONDITION_SUBJECT_TEXT;
            case CONDITION_FULLTEXT:
                return CONDITION_FULLTEXT_TEXT;
            case CONDITION_TITLE:
                return CONDITION_TITLE_TEXT;
            case CONDITION_CREATOR:
                return CONDITION_CREATOR_TEXT;
            case CONDITION_DCSUBJECTWORD:
                return CONDITION_DCSUBJECTWORD_TEXT;
            case CONDITION_DESCRIPTION:
                return CONDITION_DESCRIPTION_TEXT;
            case CONDITION_PUBLISHER:
                return CONDITION_PUBLISHER_TEXT;
            default:
                return null;
        }
    }

    /**
     * An unset relation (-1) gives null, so callers must handle a condition without a relation.
     */
    public static String condition_Index2Relation(int condition_property) {
        switch (condition_property) {
            case RELATION_AND:
                return RELATION_AND_TEXT;
            case RELATION_OR:
                return RELATION_OR_TEXT;
            case RELATION_NOT:
                return RELATION_NOT_TEXT;
            default:
                return null;
        }
    }

    /**
     * Gives the Chinese label for the same relation index; -1 or any other unknown value gives
     * null.
     */
    public static String condition_Index2RelationChinese(int condition_property) {
        switch (condition_property) {
            case RELATION_AND:
                return RELATION_AND_TEXT_CHINESE;
            case RELATION_OR:
                return RELATION_OR_TEXT_CHINESE;
            case RELATION_NOT:
                return RELATION_NOT_TEXT_CHINESE;
            default:
                return null;
        }
    }


    /*ORDER
     * 排序字段: 0 主题(相关度), 1 dc:date, 2 cnki:citedtime, 3 cnki:downloadedtime
     */
    public static String OrderId2String(int orderid) {
        // Sort index 0 reuses the subject field text to mean relevance, e.g. 2 gives
        // "cnki:citedtime", and indexes outside 0..3 give null.
        switch (orderid) {
            case 0:
                //定为主题，相关度
                return CONDITION_SUBJECT_TEXT;
            case 1:
                return CnkiServerData.RDFPROPERTY_DATE;
            case 2:
                return CnkiServerData.RDFPROPERTY_CITEDTIME;
            case 3:
                return CnkiServerData.RDFPROPERTY_DOWNTIME;
            default:
                return null;

        }
    }

    //FLAG true 2 asc false 2 desc
    public static String OrderDescOrAesc(boolean flag) {
        return flag == true ? "asc" : "desc";
    }


}
