/*
 * Stand-in for the browser's plug-in base class: loads the native stand-ins as the browser binds a
 * plug-in's natives; getWindow() is the page window, whose eval prints what it is given.
 */
package netscape.plugin;

import netscape.javascript.JSObject;

public class Plugin
{
    static {
        System.loadLibrary("npstub");
    }

    public boolean isActive()
    {
        return true;
    }

    public JSObject getWindow()
    {
        return new JSObject() {
            public Object eval(String s)
            {
                System.out.println("window.eval(" + s + ")");
                return null;
            }
            public Object call(String name, Object... args) { return null; }
            public Object getMember(String name) { return null; }
            public void setMember(String name, Object value) { }
            public void removeMember(String name) { }
            public Object getSlot(int index) { return null; }
            public void setSlot(int index, Object value) { }
        };
    }
}
