package vast;

/**
 * A VAST Creative holding a Linear element.
 */
public class Creative {
    private final CreativeElement element;

    public Creative(CreativeElement element) {
        this.element = element;
    }

    public CreativeElement getElement() {
        return element;
    }
}
