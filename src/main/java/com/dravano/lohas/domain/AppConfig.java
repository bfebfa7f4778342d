/*
 * App configuration holding an index_list string and a list of entries, each giving a title,
 * subtitle and URL.
 */
package com.dravano.lohas.domain;

import java.io.Serializable;
import java.util.ArrayList;

public class AppConfig implements Serializable{
    public String index_list;
    public ArrayList<AppConfigBean> app_index;


    public class  AppConfigBean implements Serializable{

        public String title;
        public String url;
        public String subtitle;
    }
}
