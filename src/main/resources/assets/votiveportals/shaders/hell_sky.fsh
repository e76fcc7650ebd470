#version 150 core
in vec3 v_dir;
uniform float uTime;
uniform vec3 uHorizon, uTop, uSun;
out vec4 fragColor;
void main() {
    float h = clamp(v_dir.y, 0.0, 1.0);
    vec3 c = mix(uHorizon, uTop, pow(h, 0.6));
    // A dim sun low over the horizon, behind the spikes, flickering slowly.
    float sun = pow(max(dot(v_dir, normalize(vec3(0.0, 0.12, -1.0))), 0.0), 64.0);
    c += uSun * sun * (0.85 + 0.15 * sin(uTime * 1.7));
    fragColor = vec4(c, 1.0);
}
