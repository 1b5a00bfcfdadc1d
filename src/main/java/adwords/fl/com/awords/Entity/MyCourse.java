package adwords.fl.com.awords.Entity;

/**
 * A course of the course switcher: its name and its store link.
 */
public class MyCourse {
    private String name;
    private String link;

    public MyCourse(String name, String link) {
        this.name = name;
        this.link = link;
    }

    public String getName() {
        return name;
    }

    public String getLink() {
        return link;
    }

    @Override
    public String toString() {
        return "MyCourse{name=" + name + ", link=" + link + "}";
    }
}
