package com.bralevex.tcbox.flashdrawer.update.ui.model;

import java.util.List;

/**
 * The update server's update.json: {"updateList":[{"version","md5sum","url","filename","level",
 * "description"}]}. Read by fastjson and by Gson; only the first entry is used.
 */
public class VersionInfo {
    /** Set by the caller before handing the info to an app market. */
    public String packageName;

    private List<UpdateListBean> updateList;

    public List<UpdateListBean> getUpdateList() {
        return updateList;
    }

    public void setUpdateList(List<UpdateListBean> updateList) {
        this.updateList = updateList;
    }

    /**
     * Compares dotted versions part by part as numbers: 1 when remote is newer than local, 0 when
     * equal, -1 when older.
     */
    public int compareVersion(String local, String remote) {
        String[] l = local.split("\\.");
        String[] r = remote.split("\\.");
        for (int i = 0; i < Math.max(l.length, r.length); i++) {
            int a = i < l.length ? number(l[i]) : 0;
            int b = i < r.length ? number(r[i]) : 0;
            if (a != b) return b > a ? 1 : -1;
        }
        return 0;
    }

    private static int number(String part) {
        String digits = part.replaceAll("\\D", "");
        return digits.isEmpty() ? 0 : Integer.parseInt(digits);
    }

    public static class UpdateListBean {
        private String version;
        private String md5sum;
        private String url;
        private String filename;
        private String level;
        private String description;

        public String getVersion() {
            return version;
        }

        public void setVersion(String version) {
            this.version = version;
        }

        public String getMd5sum() {
            return md5sum;
        }

        public void setMd5sum(String md5sum) {
            this.md5sum = md5sum;
        }

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public String getFilename() {
            return filename;
        }

        public void setFilename(String filename) {
            this.filename = filename;
        }

        public String getLevel() {
            return level;
        }

        public void setLevel(String level) {
            this.level = level;
        }

        public String getDescription() {
            return description;
        }

        public void setDescription(String description) {
            this.description = description;
        }
    }
}
