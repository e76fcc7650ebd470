// Stand-in for Minecraft's InGameHud (class_329): render draws nothing; mixins hook it.
package net.minecraft;

public class class_329 {
    public void method_1753(class_332 context, class_9779 tickCounter) {}
}
