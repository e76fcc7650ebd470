#version 150 core
in vec2 v_uv;
uniform float u_t, u_time;
uniform vec3 u_color;
out vec4 fragColor;
void main() {
    float r = length(v_uv * 2.0 - 1.0);
    // Two concentric rings.
    float ring = exp(-abs(r - 0.9) * 60.0) + exp(-abs(r - 0.7) * 80.0);
    fragColor = vec4(u_color * ring * u_t * (0.8 + 0.2 * sin(u_time * 2.0)), 1.0);
}
