/*
 * Describes one downloadable app entry: its identifier gid, title, size, credit, logo, apk
 * address, category and version data, download count and server details, all as Strings. An
 * instance is either built empty and filled by setters, or built in one step by the
 * fourteen-argument constructor. Identity rests on gid alone: equals and hashCode both ignore
 * every other field, so collections treat two beans with the same gid as one entry.
 */
package com.valvato.wzhouhui.bean;

public class AppBean {
    private String serverBeginDate;
    private String categoryId;
    private String download_num;
    private String version_code;
    private String version_name;
    private String packagename;
    private String cname;
    private String gid;
    private String title;
    private String size;
    private String credit;
    private String logo;
    private String apkaddress;
    private String serverName;

    public String getServerBeginDate() {
        return serverBeginDate;
    }

    public void setServerBeginDate(String serverBeginDate) {
        this.serverBeginDate = serverBeginDate;
    }

    public String getServerName() {
        return serverName;
    }

    public void setServerName(String serverName) {
        this.serverName = serverName;
    }

    /**
     * Arguments are positional and all Strings, and their order differs from the field declaration
     * order, so swapping two of them still compiles but stores values in the wrong fields; pass
     * them exactly in the order gid, title, size, credit, logo, apkaddress, cname, version_code,
     * version_name, packagename, download_num, categoryId, serverBeginDate, serverName.
     */
    public AppBean(String gid, String title, String size, String credit, String logo, String apkaddress, String cname, String version_code, String version_name, String packagename, String download_num,String categoryId,String serverBeginDate,String serverName) {
        super();
        this.gid = gid;
        this.title = title;
        this.size = size;
        this.credit = credit;
        this.logo = logo;
        this.apkaddress = apkaddress;
        this.cname = cname;
        this.version_code = version_code;
        this.version_name = version_name;
        this.packagename = packagename;
        this.download_num = download_num;
        this.categoryId = categoryId;
        this.serverBeginDate = serverBeginDate;
        this.serverName = serverName;
    }

    /**
     * Prints every field in constructor argument order, with unset fields shown as the text null.
     */
    @Override
    public String toString() {
        return "AppBean [gid=" + gid + ", title=" + title + ", size=" + size
                + ", credit=" + credit + ", logo=" + logo + ", apkaddress="
                + apkaddress + ", cname=" + cname + ", version_code="
                + version_code + ", version_name=" + version_name
                + ", packagename=" + packagename + ", download_num="
                + download_num + ", categoryId=" + categoryId + ", serverBeginDate=" + serverBeginDate + ", serverName=" + serverName +"]";
    }

    /**
     * Leaves every field null until the setters fill it in.
     */
    public AppBean() {
        super();
    }

    public String getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(String categoryId) {
        this.categoryId = categoryId;
    }

    public String getDownload_num() {
        return download_num;
    }

    public void setDownload_num(String download_num) {
        this.download_num = download_num;
    }

    public String getVersion_code() {
        return version_code;
    }

    public void setVersion_code(String version_code) {
        this.version_code = version_code;
    }

    public String getVersion_name() {
        return version_name;
    }

    public void setVersion_name(String version_name) {
        this.version_name = version_name;
    }

    public String getPackagename() {
        return packagename;
    }

    public void setPackagename(String packagename) {
        this.packagename = packagename;
    }

    public String getGid() {
        return gid;
    }

    public void setGid(String gid) {
        this.gid = gid;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSize() {
        return size;
    }

    public void setSize(String size) {
        this.size = size;
    }

    public String getCredit() {
        return credit;
    }

    public void setCredit(String credit) {
        this.credit = credit;
    }

    public String getLogo() {
        return logo;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }

    public String getApkaddress() {
        return apkaddress;
    }

    public void setApkaddress(String apkaddress) {
        this.apkaddress = apkaddress;
    }

    public String getCname() {
        return cname;
    }

    public void setCname(String cname) {
        this.cname = cname;
    }

    /**
     * Returns true only when the argument is an AppBean whose gid is non-null, non-empty and equal
     * to this bean's gid; for example two beans with gid 42 are equal, while a null argument,
     * another type, or an argument with a null or empty gid gives false.
     */
    @Override
    public boolean equals(Object o) {
        if (!(o instanceof AppBean) || ((AppBean)o).gid == null) return false;
        return ((AppBean)o).getGid().equals("") ? false : ((AppBean)o).gid.equals(gid);
    }

    /**
     * Hashes gid alone, with 0 for a null gid, so beans that are equal by gid share a hash code as
     * HashSet and HashMap require.
     */
    @Override
    public int hashCode() {
        return gid == null ? 0 : gid.hashCode();
    }
}
