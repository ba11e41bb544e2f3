/*
 * Parses a 15- or 18-character ID number into an IdCardInfo holding a gender and a province name.
 * The gender comes from the parity of the gender digit, and the province from the first two
 * characters looked up in the PROVINCES table. An unknown code leaves the address null.
 */
package com.yj.www.frameworks.util;

/**
 * 从身份证号读出性别（第17位，15位号码为末位，奇数为男）和籍贯省份（前两位）
 */
public class IdCardParser {
    private static final String[][] PROVINCES = {
            {"11", "北京市"}, {"12", "天津市"}, {"13", "河北省"}, {"14", "山西省"}, {"15", "内蒙古自治区"},
            {"21", "辽宁省"}, {"22", "吉林省"}, {"23", "黑龙江省"}, {"31", "上海市"}, {"32", "江苏省"},
            {"33", "浙江省"}, {"34", "安徽省"}, {"35", "福建省"}, {"36", "江西省"}, {"37", "山东省"},
            {"41", "河南省"}, {"42", "湖北省"}, {"43", "湖南省"}, {"44", "广东省"}, {"45", "广西壮族自治区"},
            {"46", "海南省"}, {"50", "重庆市"}, {"51", "四川省"}, {"52", "贵州省"}, {"53", "云南省"},
            {"54", "西藏自治区"}, {"61", "陕西省"}, {"62", "甘肃省"}, {"63", "青海省"}, {"64", "宁夏回族自治区"},
            {"65", "新疆维吾尔自治区"}, {"71", "台湾省"}, {"81", "香港特别行政区"}, {"82", "澳门特别行政区"}};

    /**
     * 号码不是15位或18位时返回null
     */
    public static IdCardInfo parse(String certNo) {
        // Length is the only check made; null or any length other than 15 or 18 gives null.
        if (certNo == null || (certNo.length() != 15 && certNo.length() != 18)) {
            return null;
        }
        // Index 16 for 18 characters and index 14 for 15 characters, that is, the 17th or the last
        // character.
        char genderDigit = certNo.length() == 18 ? certNo.charAt(16) : certNo.charAt(14);
        IdCardInfo info = new IdCardInfo();
        // Digit 7 gives 7 % 2 = 1 and so MALE; digit 4 gives 0 and so FEMALE.
        info.gender = (genderDigit - '0') % 2 == 1 ? "MALE" : "FEMALE";
        String code = certNo.substring(0, 2);
        // The loop has no break, but each code appears only once in the table, so at most one
        // entry matches.
        for (String[] p : PROVINCES) {
            if (p[0].equals(code)) {
                info.address = p[1];
            }
        }
        return info;
    }

    public static class IdCardInfo {
        private String gender;
        private String address;

        public String getGender() {
            return gender;
        }

        public String getAddress() {
            return address;
        }
    }
}
