#version 150 core
in vec2 v_uv;
in vec3 v_world;
uniform float u_t, u_time;
uniform vec3 u_color, u_hot;
out vec4 fragColor;
void main() {
    vec2 p = v_uv * 2.0 - 1.0;
    float r = length(p);
    // Cracks reach further out as the gate opens.
    if (r > u_t) discard;
    float a = atan(p.y, p.x);
    float wob = sin(r * 23.0 + v_world.x * 3.0) * 0.08 + sin(r * 41.0 + v_world.z * 2.0) * 0.04;
    float line = abs(sin((a + wob) * 7.0));
    float crack = 1.0 - smoothstep(0.0, 0.06 + 0.05 * (1.0 - r), line);
    float glow = 2.0 * crack * (1.0 - r) * (0.8 + 0.2 * sin(u_time * 3.0 + r * 10.0));
    fragColor = vec4(mix(u_color, u_hot, crack * (1.0 - r)) * glow, 1.0);
}
