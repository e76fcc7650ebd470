// Stand-in for Iris's NamespacedId: a namespace and a name.
package net.irisshaders.iris.shaderpack.materialmap;

public record NamespacedId(String namespace, String name) {}
