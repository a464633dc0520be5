/*
 * Copies ApplicationInformationUtils.webId and expand once, when this class is first loaded; later
 * changes to those fields are not seen here.
 */
package com.fendavel.tools.utils.util;

import com.fendavel.tools.ApplicationInformationUtils;

/** The web id and the expand text the game sets, as the device request sends them. */
public class LeLanConfig {
    public static String webId = ApplicationInformationUtils.webId;
    public static String expand = ApplicationInformationUtils.expand;
}
