#version 150 core
in vec3 v_nrm;
in vec2 v_uv;
in float v_dist;
uniform vec3 uAlbedo, uEmis, uAmb, uKey, uKeyDir, uFog, uCam;
uniform float uFogD;
out vec4 fragColor;
void main() {
    vec3 n = normalize(v_nrm);
    float key = max(dot(n, normalize(uKeyDir)), 0.0);
    // Embers glow at the foot of each spike.
    vec3 c = uAlbedo * (uAmb + uKey * key) + uEmis * (1.0 - v_uv.y);
    float fog = 1.0 - exp(-uFogD * v_dist);
    fragColor = vec4(mix(c, uFog, fog), 1.0);
}
