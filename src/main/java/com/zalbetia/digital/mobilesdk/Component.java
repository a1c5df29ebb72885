/*
 * Holds one component's id, unique name, type, value, role and CSAT flag, built either from
 * explicit values or from a JSON object, with protected getters and setters for each field.
 */
package com.zalbetia.digital.mobilesdk;

import org.json.JSONException;
import org.json.JSONObject;

class Component {
    private boolean isCsat;
    private String id;
    private String role;
    private String type;
    private String uniqueName;
    private String value;

    /**
     * Leaves every field at its default: null strings and a false flag.
     */
    protected Component() {
    }

    protected Component(String id, String uniqueName, String type, String
            value, boolean
                                isCsat, String role) {
        this.id = id;
        this.uniqueName = uniqueName;
        this.type = type;
        this.value = value;
        this.isCsat = isCsat;
        this.role = role;
    }

    /**
     * Each key is read only when it is present and not JSON null, so absent keys leave their
     * strings null and the flag false.
     */
    protected Component(JSONObject jsonObject) {
        try {

            if (jsonObject.has("id") && !jsonObject.isNull("id")) {
                id = jsonObject.getString("id");
            }

            if (jsonObject.has("uniqueName") && !jsonObject.isNull
                    ("uniqueName")) {
                uniqueName = jsonObject.getString("uniqueName");
            }

            if (jsonObject.has("type") && !jsonObject.isNull("type")) {
                type = jsonObject.getString("type");
            }

            if (jsonObject.has("value") && !jsonObject.isNull("value")) {
                value = jsonObject.getString("value");
            }

            // getBoolean throws when the value cannot be coerced to a boolean, which ends parsing
            // here and leaves role unset.
            if (jsonObject.has("isCsat") && !jsonObject.isNull("isCsat")) {
                isCsat = jsonObject.getBoolean("isCsat");
            }

            if (jsonObject.has("role") && !jsonObject.isNull("role")) {
                role = jsonObject.getString("role");
            }

        } catch (JSONException e) {
            // The exception is only logged, so a parse error gives a partly filled component
            // instead of failing construction, and fields read before the bad key keep their
            // values.
            ErrorLogger.logError(e.getMessage());
        }
    }

    protected String getId() {
        return id;
    }

    protected void setId(String value) {
        id = value;
    }

    protected boolean isCsat() {
        return isCsat;
    }

    protected void setCsat(boolean value) {
        isCsat = value;
    }

    protected String getRole() {
        return role;
    }

    protected void setRole(String value) {
        role = value;
    }

    protected String getType() {
        return type;
    }

    protected void setType(String value) {
        type = value;
    }

    protected String getUniqueName() {
        return uniqueName;
    }

    protected void setUniqueName(String value) {
        uniqueName = value;
    }

    protected String getValue() {
        return value;
    }

    protected void setValue(String value) {
        this.value = value;
    }
}
