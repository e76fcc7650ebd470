#version 150 core
in vec2 v_uv;
uniform sampler2D u_depth;
uniform vec3 u_center, u_axes, u_color;
uniform float u_t, u_time;
out vec4 fragColor;
void main() {
    vec2 ndc = v_uv * 2.0 - 1.0;
    vec2 q = (ndc - u_center.xy) / u_axes.xy;
    float r = length(q);
    // Hidden where the scene in front of the gate is nearer than the gate.
    if (texture(u_depth, v_uv).r < u_center.z) discard;
    float swirl = 0.6 + 0.4 * sin(atan(q.y, q.x) * 6.0 + u_time * 3.0 - r * 8.0);
    float glow = exp(-abs(r - 1.0) * 9.0) * swirl * u_t;
    fragColor = vec4(u_color * glow * 0.6, 1.0);
}
