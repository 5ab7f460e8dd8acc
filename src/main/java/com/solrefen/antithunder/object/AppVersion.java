/*
 * Plain mutable holder for one version record: a package name, a numeric version, a label, a
 * download address and update text. Each field is read and written only through its paired getter
 * and setter, with no checks or defaults beyond Java's null and zero.
 */
package com.solrefen.antithunder.object;

public class AppVersion {
    private String packagename;
    /**
     * Held as a double, so comparing two of these values is numeric rather than textual.
     */
    private double versionnumber;
    private String versionlabel;
    private String downloadurl;
    private String updatecontent;

    public String getPackagename() {
        return packagename;
    }

    public void setPackagename(String packagename) {
        this.packagename = packagename;
    }

    public double getVersionnumber() {
        return versionnumber;
    }

    public void setVersionnumber(double versionnumber) {
        this.versionnumber = versionnumber;
    }

    public String getVersionlabel() {
        return versionlabel;
    }

    public void setVersionlabel(String versionlabel) {
        this.versionlabel = versionlabel;
    }

    public String getDownloadurl() {
        return downloadurl;
    }

    public void setDownloadurl(String downloadurl) {
        this.downloadurl = downloadurl;
    }

    public String getUpdatecontent() {
        return updatecontent;
    }

    public void setUpdatecontent(String updatecontent) {
        this.updatecontent = updatecontent;
    }
}
