#version 150 core
in vec3 in_pos;
in vec3 in_normal;
in vec2 in_uv;
uniform mat4 u_mvp;
uniform mat3 u_nmat;
out vec3 v_nrm;
out vec2 v_uv;
out float v_dist;
void main() {
    v_nrm = normalize(u_nmat * in_normal);
    v_uv = in_uv;
    gl_Position = u_mvp * vec4(in_pos, 1.0);
    v_dist = gl_Position.w;
}
