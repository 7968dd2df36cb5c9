/*
 * Holds three image strings, m_img, b_img and s_img, together.
 */
package com.evvadex.insplay.network.model;

public class Avatar {
    public String m_img;
    public String b_img;
    public String s_img;
}
