package com.brareno.core.internal.model;

import java.util.regex.Pattern;

/**
 * Format checks that run before an attribute is sent to the server.
 */
public class MemberValidator {

    private static final Pattern EMAIL = Pattern.compile("^[A-Za-z0-9._%+-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,}$");

    /**
     * An email must look like one; a password must hold a letter and a digit and no space; every
     * value must keep to the attribute's length bounds.
     */
    public static boolean isValidMemberAttrFormat(MemberAttribute attr, String value) {
        if (value == null || value.length() < attr.minLength || value.length() > attr.maxLength) {
            return false;
        }
        switch (attr) {
            case EMAIL:
                return EMAIL.matcher(value).matches();
            case PASSWORD:
                return value.matches(".*[A-Za-z].*") && value.matches(".*[0-9].*") && !value.matches(".*\\s.*");
            default:
                return true;
        }
    }
}
