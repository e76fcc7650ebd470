#version 150 core
in vec3 in_pos;
in vec4 in_color;
uniform mat4 u_vp;
uniform float u_size_px;
out vec4 v_color;
void main() {
    v_color = in_color;
    gl_Position = u_vp * vec4(in_pos, 1.0);
    gl_PointSize = clamp(u_size_px / max(gl_Position.w, 0.1), 1.0, 64.0);
}
