#version 150 core
in vec3 in_pos;
uniform mat4 u_mvp;
out vec3 v_dir;
void main() {
    v_dir = normalize(in_pos);
    gl_Position = u_mvp * vec4(in_pos, 1.0);
}
