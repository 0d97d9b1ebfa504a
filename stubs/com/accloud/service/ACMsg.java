/* Stand-in for the device cloud SDK (com.accloud), written from the app's calls: a named request or reply of a cloud service. */
package com.accloud.service;

public class ACMsg extends ACObject {
    private String name;

    public void setName(String name) { this.name = name; }

    public String getName() { return name; }
}
