/*
 * Holds four text fields that Gson fills by matching JSON keys to field names, so renaming a field
 * stops it from being read.
 */
package unnamed;

/**
 * The upsell dialog's data, read with Gson from DialogAdDetailsTask's reply.
 */
public class LevelInfo {

    private String title;
    private String description;
    private String imageName;
    private String link;

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getImageName() {
        return imageName;
    }

    public String getLink() {
        return link;
    }

    /**
     * True when the reply carried every field the dialog shows and opens.
     */
    public boolean isValid() {
        // Null and empty text both fail, so a reply that leaves out any one of the four fields
        // makes the data invalid.
        return notEmpty(title) && notEmpty(description) && notEmpty(imageName) && notEmpty(link);
    }

    private static boolean notEmpty(String value) {
        return value != null && !value.isEmpty();
    }
}
