#version 150 core
in vec3 v_nrm;
in vec2 v_uv;
in float v_dist;
uniform vec3 u_color, u_hot;
out vec4 fragColor;
void main() {
    float light = 0.35 + 0.65 * max(dot(normalize(v_nrm), normalize(vec3(0.3, 1.0, 0.5))), 0.0);
    fragColor = vec4(u_color * light + u_hot * v_uv.y * 0.5, 1.0);
}
