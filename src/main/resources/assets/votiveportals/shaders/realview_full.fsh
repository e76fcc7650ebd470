#version 150 core
in vec2 v_uv;
uniform sampler2D u_tex;
uniform sampler2D u_depth;
out vec4 fragColor;
void main() {
    // Only what the world drew is covered; nothing nearer than the near slab (the hand) is.
    if (texture(u_depth, v_uv).r < 0.0001) discard;
    fragColor = vec4(texture(u_tex, v_uv).rgb, 1.0);
}
