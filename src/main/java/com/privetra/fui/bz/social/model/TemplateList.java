/*
 * Carries a list of RecTemplate items as one object, in a public field that can be reassigned.
 */
package com.privetra.fui.bz.social.model;

import com.privetra.fui.bz.main.bottom.template.entity.RecTemplate;

import java.util.List;

public class TemplateList {

    public List<RecTemplate> templates;

    public TemplateList(List<RecTemplate> templates) {
        this.templates = templates;
    }
}
