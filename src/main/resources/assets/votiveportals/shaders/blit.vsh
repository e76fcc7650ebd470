#version 150 core
in vec3 in_pos;
in vec2 in_uv;
out vec2 v_uv;
void main() {
    v_uv = in_pos.xy * 0.5 + 0.5;
    gl_Position = vec4(in_pos.xy, 0.0, 1.0);
}
