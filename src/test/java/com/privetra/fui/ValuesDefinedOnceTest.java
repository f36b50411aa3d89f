package com.privetra.fui;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

/** Each resource name is defined once per type across res/values, so no copy silently wins. */
public class ValuesDefinedOnceTest {

    @Test
    public void noNameIsDefinedTwice() throws Exception {
        Map<String, String> seen = new HashMap<>();
        List<String> twice = new ArrayList<>();
        for (File file : new File("src/main/res/values").listFiles((dir, name) -> name.endsWith(".xml"))) {
            NodeList nodes = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(file)
                    .getDocumentElement().getChildNodes();
            for (int i = 0; i < nodes.getLength(); i++) {
                if (nodes.item(i).getNodeType() != Node.ELEMENT_NODE) continue;
                Element e = (Element) nodes.item(i);
                String type = e.getTagName().equals("item") ? e.getAttribute("type") : e.getTagName();
                if (type.equals("public")) continue;
                String key = type.replaceAll(".*-array", "array") + "/" + e.getAttribute("name");
                String before = seen.put(key, file.getName());
                if (before != null) twice.add(key + " in " + before + " and " + file.getName());
            }
        }
        assertEquals(new ArrayList<String>(), twice);
    }
}
