/*
 * Immutable value built by LandingContentStore through the package-private constructor, with
 * getters that hand back the stored references. Because it is Serializable, serializing it also
 * serializes its content, and that content must therefore be serializable too.
 */
package est.driver.items.promo;

import java.io.Serializable;

/**
 * One promo landing: its title, subtitle and drawable name for the list, and its content items.
 */
public class Landing implements Serializable {
    private final String title;
    private final String subtitle;
    private final String imageName;
    private final LandingContent content;

    Landing(String title, String subtitle, String imageName, LandingContent content) {
        this.title = title;
        this.subtitle = subtitle;
        this.imageName = imageName;
        this.content = content;
    }

    public String getTitle() {
        return title;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public String getImageName() {
        return imageName;
    }

    public LandingContent getContent() {
        return content;
    }
}
