/*
 * Plain data holder with public fields. A field missing from the parsed source stays null.
 */
package io.belnetia.pojo;

/**
 * A sponsored app of the remote config's list (read by Gson): where Install leads, its icon, title
 * and description.
 */
public class RemoteConfigItem {

    public String url;
    public String iconUrl;
    public String title;
    public String description;
}
