uniform mat4 Projection;
uniform mat4 ModelView;
attribute vec4 Position;
attribute vec2 TextureCoord;
varying vec2 vTextureCoord;

void main() {
    vTextureCoord = TextureCoord;
    gl_Position = Projection * ModelView * Position;
}
