#version 150 core
in vec2 v_uv;
uniform sampler2D u_depth;
out vec4 fragColor;
void main() {
    fragColor = vec4(texture(u_depth, v_uv).r);
}
