/*
 * Serializable bean for one PDF template: ids and names, image and preview locations, four colour
 * strings and two margin sets. Many accessors are aliases of the same field. setPath and
 * setImageUrl both write imageUrl, setHeaderColor feeds getLineColor, and setBorderColor feeds
 * getFillColor.
 */
package app.model;

import java.io.Serializable;

/**
 * One PDF template, downloaded or rebuilt from the PNGs on the device. Colours are "r,g,b,a"
 * strings: header = line colour, border = fill colour, font = text colour. The margin is the
 * primary spacing, the original (default) margin the secondary one.
 */
public class ApiTemplate implements Serializable {
    /**
     * Every field starts null until a setter runs.
     */
    private String templateId, code, name, imageUrl, url, previewUrl, darkPreviewUrl, backgroundUrl;
    private String textColor, lineColor, fillColor, fillTextColor;
    /**
     * Serializing succeeds only if MarginModel is Serializable or these fields are null.
     */
    private MarginModel margin, originalMargin;

    public String getTemplateId() { return templateId; }
    public void setTemplateId(String templateId) { this.templateId = templateId; }
    /**
     * Same value as getTemplateId.
     */
    public String getId() { return templateId; }
    public String getCode() { return code; }
    public void setCode(String code) { this.code = code; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    /**
     * Same value as getName.
     */
    public String getTemplateName() { return name; }
    /** Local PNG path or remote image URL; both are shown the same way. */
    public String getImageUrl() { return imageUrl; }
    public void setImageUrl(String imageUrl) { this.imageUrl = imageUrl; }
    /**
     * A local file path is stored in the same field as a remote URL.
     */
    public void setPath(String path) { this.imageUrl = path; }
    public String getUrl() { return url; }
    public void setUrl(String url) { this.url = url; }
    public String getPreviewUrl() { return previewUrl; }
    public void setPreviewUrl(String previewUrl) { this.previewUrl = previewUrl; }
    public String getDarkPreviewUrl() { return darkPreviewUrl; }
    public void setDarkPreviewUrl(String darkPreviewUrl) { this.darkPreviewUrl = darkPreviewUrl; }
    public String getBackgroundUrl() { return backgroundUrl; }
    public void setBackgroundUrl(String backgroundUrl) { this.backgroundUrl = backgroundUrl; }

    public String getTextColor() { return textColor; }
    public void setTextColor(String textColor) { this.textColor = textColor; }
    /**
     * Same field as setTextColor.
     */
    public void setFontColor(String fontColor) { this.textColor = fontColor; }
    public String getLineColor() { return lineColor; }
    public void setHeaderColor(String headerColor) { this.lineColor = headerColor; }
    public String getFillColor() { return fillColor; }
    public void setBorderColor(String borderColor) { this.fillColor = borderColor; }
    public String getFillTextColor() { return fillTextColor; }
    public void setFillTextColor(String fillTextColor) { this.fillTextColor = fillTextColor; }

    public MarginModel getMargin() { return margin; }
    public void setMargin(MarginModel margin) { this.margin = margin; }
    /**
     * getMargin, getMarginModel and getPrimaryMargins all return the same object.
     */
    public MarginModel getMarginModel() { return margin; }
    public MarginModel getPrimaryMargins() { return margin; }
    public MarginModel getOriginalMargin() { return originalMargin; }
    public void setOriginalMargin(MarginModel originalMargin) { this.originalMargin = originalMargin; }
    /**
     * Every default or second getter and setter here reads or writes originalMargin.
     */
    public MarginModel getDefaultMargin() { return originalMargin; }
    public void setDefaultMargin(MarginModel defaultMargin) { this.originalMargin = defaultMargin; }
    public MarginModel getSecondMarginModel() { return originalMargin; }
    public MarginModel getSecondaryMargins() { return originalMargin; }
}
