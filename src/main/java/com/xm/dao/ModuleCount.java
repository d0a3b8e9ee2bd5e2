/*
 * Pairs a module ID with its title, both strings fixed by the constructor and read through
 * getters.
 */
package com.xm.dao;

public class ModuleCount {

    private String ModuleID;
    private String Title;

    public ModuleCount(String moduleID, String title) {
        ModuleID = moduleID;
        Title = title;
    }

    public String getModuleID() {
        return ModuleID;
    }

    public String getTitle() {
        return Title;
    }
}
