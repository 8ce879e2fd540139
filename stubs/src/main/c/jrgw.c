/*
 * Stand-in for the native gateway library jrgw, which can't be had here. It implements the three
 * natives of com.ibm.redback.redbeans.RgwJni and forwards each request over loopback HTTP to the
 * RBO server stand-in (rbostub.RboServer): POST /<account>/<cmd>?redbeans=1 with the data as the
 * body; the reply body comes back as the result.
 *
 * The server to reach is a setting, host:port: the line "server=host:port" of jrgw.conf in the
 * folder RgwNewInst is given (or of the config file it is given there), else the environment
 * variable JRGW_SERVER.
 */
#include <jni.h>
#include <netdb.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <sys/socket.h>
#include <unistd.h>

#define MAX_INST 4096

typedef struct {
    char host[512];
    char port[16];
} RgwInst;

static RgwInst *instances[MAX_INST];

/* Reads host and port from the setting into inst; 0 when there is none. */
static int readSetting(const char *dir, const char *file, RgwInst *inst)
{
    char path[4096], line[512], *value = NULL, *colon;
    FILE *f;

    snprintf(path, sizeof path, "%s/%s", dir ? dir : ".", file ? file : "jrgw.conf");
    if ((f = fopen(path, "r")) != NULL) {
        while (fgets(line, sizeof line, f) != NULL) {
            if (strncmp(line, "server=", 7) == 0) {
                value = line + 7;
                value[strcspn(value, "\r\n")] = '\0';
                break;
            }
        }
        fclose(f);
    }
    if (value == NULL && (value = getenv("JRGW_SERVER")) != NULL) {
        snprintf(line, sizeof line, "%s", value);
        value = line;
    }
    if (value == NULL || (colon = strrchr(value, ':')) == NULL) {
        return 0;
    }
    *colon = '\0';
    snprintf(inst->host, sizeof inst->host, "%s", value);
    snprintf(inst->port, sizeof inst->port, "%s", colon + 1);
    return 1;
}

JNIEXPORT jint JNICALL Java_com_ibm_redback_redbeans_RgwJni_RgwNewInst(JNIEnv *env, jobject obj,
        jstring dirName, jstring configFile)
{
    const char *dir = dirName ? (*env)->GetStringUTFChars(env, dirName, NULL) : NULL;
    const char *file = configFile ? (*env)->GetStringUTFChars(env, configFile, NULL) : NULL;
    RgwInst inst;
    int ok = readSetting(dir, file, &inst), i = 0;

    if (dir) (*env)->ReleaseStringUTFChars(env, dirName, dir);
    if (file) (*env)->ReleaseStringUTFChars(env, configFile, file);
    if (!ok) {
        return 0;
    }
    while (i < MAX_INST && instances[i] != NULL) i++;
    if (i == MAX_INST || (instances[i] = malloc(sizeof inst)) == NULL) {
        return 0;
    }
    *instances[i] = inst;
    return i + 1;
}

JNIEXPORT void JNICALL Java_com_ibm_redback_redbeans_RgwJni_RgwDeleteInst(JNIEnv *env, jobject obj, jint inst)
{
    if (inst > 0 && inst <= MAX_INST) {
        free(instances[inst - 1]);
        instances[inst - 1] = NULL;
    }
}

/* Sends the request and returns the reply body (malloc'd), or NULL unless the server answers 200. */
static char *post(RgwInst *inst, const char *account, const char *cmd, const char *data, size_t *len)
{
    struct addrinfo hints = {0}, *addr;
    char *request, *reply = NULL, *body;
    size_t size = 0, cap = 8192, reqLen;
    ssize_t n;
    int fd, status = 0;

    hints.ai_family = AF_UNSPEC;
    hints.ai_socktype = SOCK_STREAM;
    if (getaddrinfo(inst->host, inst->port, &hints, &addr) != 0) {
        return NULL;
    }
    fd = socket(addr->ai_family, addr->ai_socktype, addr->ai_protocol);
    if (fd < 0 || connect(fd, addr->ai_addr, addr->ai_addrlen) != 0) {
        if (fd >= 0) close(fd);
        freeaddrinfo(addr);
        return NULL;
    }
    freeaddrinfo(addr);

    reqLen = strlen(account) + strlen(cmd) + strlen(data) + strlen(inst->host) + 200;
    request = malloc(reqLen);
    reqLen = snprintf(request, reqLen, "POST /%s/%s?redbeans=1 HTTP/1.0\r\nHost: %s\r\n"
        "Content-Type: text/plain\r\nContent-Length: %zu\r\n\r\n%s",
        account, cmd, inst->host, strlen(data), data);
    for (size_t sent = 0; sent < reqLen; sent += n) {
        if ((n = write(fd, request + sent, reqLen - sent)) <= 0) break;
    }
    free(request);

    reply = malloc(cap + 1);
    while ((n = read(fd, reply + size, cap - size)) > 0) {
        size += n;
        if (size == cap) reply = realloc(reply, (cap *= 2) + 1);
    }
    close(fd);
    reply[size] = '\0';

    body = strstr(reply, "\r\n\r\n");
    if (sscanf(reply, "HTTP/%*s %d", &status) != 1 || status != 200 || body == NULL) {
        free(reply);
        return NULL;
    }
    body += 4;
    *len = size - (body - reply);
    memmove(reply, body, *len);
    return reply;
}

JNIEXPORT jstring JNICALL Java_com_ibm_redback_redbeans_RgwJni_RgwRequest(JNIEnv *env, jobject obj,
        jint inst, jstring account, jstring cmd, jstring data)
{
    const char *acc, *command, *body;
    char *reply;
    size_t len = 0;
    jchar *chars;
    jstring result;

    if (inst <= 0 || inst > MAX_INST || instances[inst - 1] == NULL || account == NULL || cmd == NULL) {
        return NULL;
    }
    acc = (*env)->GetStringUTFChars(env, account, NULL);
    command = (*env)->GetStringUTFChars(env, cmd, NULL);
    body = data ? (*env)->GetStringUTFChars(env, data, NULL) : "";
    reply = post(instances[inst - 1], acc, command, body, &len);
    (*env)->ReleaseStringUTFChars(env, account, acc);
    (*env)->ReleaseStringUTFChars(env, cmd, command);
    if (data) (*env)->ReleaseStringUTFChars(env, data, body);
    if (reply == NULL) {
        return NULL;
    }
    /* the reply's bytes are characters 0-255, as RedObject reads them */
    chars = malloc((len + 1) * sizeof(jchar));
    for (size_t i = 0; i < len; i++) chars[i] = (unsigned char) reply[i];
    result = (*env)->NewString(env, chars, (jsize) len);
    free(chars);
    free(reply);
    return result;
}
