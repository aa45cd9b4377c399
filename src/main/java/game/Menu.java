package game;

import java.util.Vector;

// A menu whose children are menus named after its items.
public final class Menu {

    public String name;

    // Shown as "name: value" when set.
    public String value;

    public Menu parent;

    public int selected;

    // Layout units of the first item and between items.
    public int startY;

    public int spacing;

    private final Vector<Menu> children = new Vector<>();

    public Menu(String name, Menu parent, String[] items) {
        this.name = name;
        this.parent = parent;
        addItems(items);
    }

    public void addItems(String[] names) {
        if (names == null) {
            return;
        }
        for (int j = 0; j < names.length; j++) {
            children.addElement(new Menu(names[j], this, null));
        }
    }

    public int size() {
        return children.size();
    }

    public Menu childAt(int index) {
        return children.elementAt(index);
    }

    public Menu child(String childName) {
        for (int j = 0; j < children.size(); j++) {
            if (childAt(j).name.equals(childName)) {
                return childAt(j);
            }
        }
        return null;
    }

    public void layout(int startY, int spacing) {
        this.startY = startY;
        this.spacing = spacing;
    }

    // Up and down move the selection and answer 0; fire, 5 or the left softkey answer 1 (open);
    // the right softkey answers 2 (back); other keys answer -1.
    public int keyIndex(char key) {
        switch (key) {
            case '\u0005':
            case '2':
                selected = (selected + size() - 1) % size();
                return 0;
            case '\u0006':
            case '8':
                selected = (selected + 1) % size();
                return 0;
            case '\u0002':
            case '5':
            case '\0':
                return 1;
            case '\u0001':
                return 2;
            default:
                return -1;
        }
    }
}
