/*
 * Holds a menu entry's label, its enabled flag and the target that Menu.select acts on: a next
 * menu, a submenu or an Action. The setters raise the has-flags, which Menu reads to choose the
 * outcome. setAction clears hasSubMenu but leaves hasNextMenu as it was.
 */
package game;

public class MenuItem
{
    private Menu subMenu;
    private Menu nextMenu;
    private Action action;
    private String label;
    private boolean hasSubMenu;
    private boolean hasNextMenu;
    private boolean enabled;

    public MenuItem(String label)
    {
        this.label = label;
        enabled = true;
    }

    public void setSubMenu(Menu submenu)
    {
        this.subMenu = submenu;
        hasSubMenu = true;
    }

    public void setAction(Action action)
    {
        this.action = action;
        hasSubMenu = false;
    }

    public void setEnabled(boolean yes)
    {
        enabled = yes;
    }

    public boolean isEnabled()
    {
        return enabled;
    }

    public void setNextMenu(Menu nextMenu)
    {
        this.nextMenu = nextMenu;
        hasNextMenu = true;
    }

    public boolean hasSubMenu()
    {
        return hasSubMenu;
    }

    public boolean hasNextMenu()
    {
        return hasNextMenu;
    }

    public Menu getSubMenu()
    {
        return subMenu;
    }

    public String getLabel()
    {
        return label;
    }

    public void invokeAction()
    {
        // setAction must have been called first, or action is null here.
        action.run();
    }

    public void goToNextMenu()
    {
        // Only clears the next menu's open submenu through exitSubMenu.
        nextMenu.exitSubMenu();
    }
}
