/*
 * MacAddressCollector native library (libMacAddressCollector.so): the MAC
 * addresses of the machine's network adapters for
 * com.syrerio.twg.libs.ServiceNodeLocalProperties, read with getifaddrs.
 */
#include <jni.h>
#include <string.h>
#include <ifaddrs.h>
#include <net/if.h>
#include <sys/socket.h>
#include <linux/if_packet.h>

#define MAX_ADDRESSES 127	/* num_addresses is a Java byte */

/*
 * Returns 6 bytes per address, each address last byte first, and sets the
 * field num_addresses to their number.  Loopback and all-zero addresses are
 * left out.
 */
JNIEXPORT jbyteArray JNICALL
Java_com_syrerio_twg_libs_ServiceNodeLocalProperties_getMacAddressesFromNetworkAdapters(JNIEnv *env, jobject obj)
{
	static const unsigned char zeros[6];
	unsigned char addrs[MAX_ADDRESSES * 6];
	struct ifaddrs *ifap, *ifa;
	jbyteArray result;
	jfieldID fid;
	int num = 0;
	int i;

	if (getifaddrs(&ifap) == 0) {
		for (ifa = ifap; ifa != NULL && num < MAX_ADDRESSES; ifa = ifa->ifa_next) {
			struct sockaddr_ll *sll = (struct sockaddr_ll *)ifa->ifa_addr;
			if (sll == NULL || sll->sll_family != AF_PACKET || (ifa->ifa_flags & IFF_LOOPBACK)
					|| sll->sll_halen != 6 || memcmp(sll->sll_addr, zeros, 6) == 0)
				continue;
			for (i = 0; i < 6; i++)
				addrs[num * 6 + i] = sll->sll_addr[5 - i];
			num++;
		}
		freeifaddrs(ifap);
	}

	fid = (*env)->GetFieldID(env, (*env)->GetObjectClass(env, obj), "num_addresses", "B");
	if (fid == NULL)
		return NULL;
	(*env)->SetByteField(env, obj, fid, (jbyte)num);
	result = (*env)->NewByteArray(env, num * 6);
	if (result != NULL)
		(*env)->SetByteArrayRegion(env, result, 0, num * 6, (jbyte *)addrs);
	return result;
}
