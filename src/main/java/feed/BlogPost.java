/*
 * Mutable holder for one feed item that the RSS parser fills field by field and the adapter reads
 * back. Gson writes and reads these four fields when a list is cached, and a field stays null when
 * its item lacks that tag.
 */
package feed;

public class BlogPost {

    private String title;
    private String link;
    private String guid;
    private String content;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public String getGuid() {
        return guid;
    }

    public void setGuid(String guid) {
        this.guid = guid;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
