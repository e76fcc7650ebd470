// Stand-in for Minecraft's ClientPlayNetworkHandler (class_634): one object per connection, used as its identity.
package net.minecraft;

public class class_634 {
}
