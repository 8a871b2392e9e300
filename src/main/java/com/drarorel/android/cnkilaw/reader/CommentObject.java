/*
 * Empty serializable type with a fixed serialVersionUID; it carries no data.
 */
package com.drarorel.android.cnkilaw.reader;

import java.io.Serializable;

public class CommentObject implements Serializable
{
    private static final long serialVersionUID = -658519494795533159L;

}
