#version 150 core
in vec2 v_uv;
uniform sampler2D u_tex;
uniform float u_t, u_time;
uniform vec3 u_rim;
out vec4 fragColor;
void main() {
    vec2 p = v_uv * 2.0 - 1.0;
    float r = length(p);
    // The disk opens from the centre out with the gate.
    if (r > u_t) discard;
    float a = atan(p.y, p.x) + u_time * 0.5 * (1.0 - r);
    vec2 q = vec2(cos(a), sin(a)) * r * 0.5 + 0.5;
    vec3 c = texture(u_tex, q).rgb;
    float edge = smoothstep(u_t - 0.18, u_t, r);
    fragColor = vec4(mix(c, u_rim, edge), 1.0);
}
