#version 150 core
in vec2 v_uv;
in vec3 v_world;
uniform float uTime;
uniform vec3 uHot, uFire, uLava, uDark;
out vec4 fragColor;
void main() {
    vec2 p = v_world.xz * 0.15;
    float n = sin(p.x * 3.1 + uTime * 0.6) * sin(p.y * 2.7 - uTime * 0.4)
            + 0.5 * sin((p.x + p.y) * 5.3 + uTime);
    float heat = clamp(0.5 + 0.35 * n, 0.0, 1.0);
    vec3 c = mix(uDark, uLava, smoothstep(0.2, 0.5, heat));
    c = mix(c, uFire, smoothstep(0.55, 0.8, heat));
    c = mix(c, uHot, smoothstep(0.85, 1.0, heat));
    fragColor = vec4(c, 1.0);
}
