/*
 * Describes one preference entry with a display name, an English key, a parent group and a value.
 * Each setter returns this, so entries are built in one chained expression; value has no setter
 * and is assigned directly.
 */
package com.dramerix.camadvisor.model;

public class Preference {

    public String name;
    public String engName;
    public String parentName;
    public String parentEngName;
    public String value;
    public boolean keepAwayFromLastOne;       //隔一个，这前是true
    public boolean inputDirectly;             //是否可以直接输入  true=可以

    public Preference setName(String name) {
        this.name = name;
        return this;
    }

    public Preference setEngName(String engName) {
        this.engName = engName;
        return this;
    }

    /**
     * Sets both parent fields in one call; note the English name comes first, then the display
     * name.
     */
    public Preference setParentEngName(String parentEngName, String parentName) {
        this.parentEngName = parentEngName;
        this.parentName = parentName;
        return this;
    }

    public Preference setKeepAwayFromLastOne(boolean keepAwayFromLastOne) {
        this.keepAwayFromLastOne = keepAwayFromLastOne;
        return this;
    }

    public Preference setInputDirectly(boolean inputDirectly) {
        this.inputDirectly = inputDirectly;
        return this;
    }

}
