/*
 * Callback that a menu item runs when it is chosen and has neither a next menu nor a submenu.
 */
package game;

public interface Action
{
    public void run();
}
