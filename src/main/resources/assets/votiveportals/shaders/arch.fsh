#version 150 core
in vec3 v_nrm;
in vec2 v_uv;
in float v_dist;
uniform vec3 u_color, u_hot;
uniform float u_t, u_time;
out vec4 fragColor;
void main() {
    // The ring closes round from its start as the gate opens.
    if (v_uv.x > u_t) discard;
    float light = 0.45 + 0.55 * abs(normalize(v_nrm).z);
    float pulse = 0.5 + 0.5 * sin(v_uv.x * 40.0 - u_time * 4.0);
    fragColor = vec4(u_color * light + u_hot * pulse * 0.6 * u_t, 1.0);
}
