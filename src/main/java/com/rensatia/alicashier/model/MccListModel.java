package com.rensatia.alicashier.model;

import java.util.List;

/**
 * Response of getMccList: the industry categories, each with its subcategories.
 */
public class MccListModel extends StateModel {
    /**
     * One entry per industry category; the MCC codes themselves sit in each subcategory's mccList.
     */
    private List<MccInfoList> mccInfoList;

    public List<MccInfoList> getMccInfoList() {
        return mccInfoList;
    }

    /**
     * One industry category of the MCC list.
     */
    public static class MccInfoList {
        private String categoryNameEn;
        private List<SubCategory> subCategory;

        public String getCategoryNameEn() {
            return categoryNameEn;
        }

        public List<SubCategory> getSubCategory() {
            return subCategory;
        }
    }
}
